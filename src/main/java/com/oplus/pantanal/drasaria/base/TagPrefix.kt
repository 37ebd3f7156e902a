/*
 * Holds one shared tag prefix as a compile-time string constant.
 */
package com.oplus.pantanal.drasaria.base

object TagPrefix {

    const val USIP: String = "USIP:"

}
