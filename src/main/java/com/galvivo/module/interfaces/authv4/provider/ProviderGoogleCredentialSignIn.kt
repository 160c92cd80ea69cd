package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.GoogleSignInModule

/** Google sign-in through the credential manager. */
interface ProviderGoogleCredentialSignIn : GoogleSignInModule
