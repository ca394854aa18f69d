/*
 * Immutable data-class implementation of Access holding one nullable string per area; equality,
 * hashing and copy come from the data class.
 */
package com.torlatro.android.entities

internal data class AccessImpl(
    override val eMoney: String?,
    override val apiMerchantDbaData: String?,
    override val apiOrganization: String?,
    override val invoice: String?,
    override val cashRegister: String?,
    override val library: String?,
    override val accountSettings: String?,
    override val extendedReportInsights: String?,
) : Access
