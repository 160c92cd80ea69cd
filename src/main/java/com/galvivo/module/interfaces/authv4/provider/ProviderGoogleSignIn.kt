package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.GoogleSignInModule

/** Google sign-in through Google Sign-In. */
interface ProviderGoogleSignIn : GoogleSignInModule
