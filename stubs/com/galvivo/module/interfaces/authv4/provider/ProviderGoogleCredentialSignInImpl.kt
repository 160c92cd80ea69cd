// Stand-in for the credential-manager Google sign-in module: behaves as the Google Sign-In stand-in.
package com.galvivo.module.interfaces.authv4.provider

class ProviderGoogleCredentialSignInImpl : ProviderGoogleSignInImpl(), ProviderGoogleCredentialSignIn
