/*
 * Action subtype whose show extension builds the launch Intent.
 */
package com.torlatro.sdk.features

interface Information : Action
