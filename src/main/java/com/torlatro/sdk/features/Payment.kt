/*
 * Action subtype whose charge extension builds the launch Intent.
 */
package com.torlatro.sdk.features

interface Payment : Action
