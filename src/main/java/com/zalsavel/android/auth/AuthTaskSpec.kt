package com.zalsavel.android.auth

/**
 * What an auth task (a login or a verify) is started with.
 */
abstract class AuthTaskSpec
