/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.fenvevo.txresult.di.dagger;

public final class TxResultDaggerMarker {

}
