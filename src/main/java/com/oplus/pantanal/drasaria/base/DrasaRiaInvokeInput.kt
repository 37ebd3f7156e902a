package com.oplus.pantanal.drasaria.base

/**
 * A capability definition as JSON gives it: {"protocol": {...}}. Other members of the JSON
 * (inputParams, protocolVariants) are not read.
 */
data class DrasaRiaInvokeInput(
    val protocol: Protocol
)

/**
 * The same definition wrapped as {"invoke": {"protocol": {...}}}.
 */
data class DrasaRiaInvokeInputWrapped(
    val invoke: DrasaRiaInvokeInput? = null
)

/**
 * A capability definition handed in for a trial run: the protocol and the params to fill it with.
 */
data class DrasaRiaInvokeTestInput(
    val protocol: Protocol,
    val inputParams: List<PTParam>? = null
)

/**
 * The same trial definition wrapped as {"invoke": {...}}.
 */
data class DrasaRiaInvokeTestInputWrapped(
    val invoke: DrasaRiaInvokeTestInput? = null
)
