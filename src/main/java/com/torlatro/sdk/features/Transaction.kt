/*
 * Action subtype whose retrieve extension builds the launch Intent.
 */
package com.torlatro.sdk.features

interface Transaction : Action
