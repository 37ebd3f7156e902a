/*
 * Gives each log level a numeric rank for threshold checks.
 */
package com.oplus.pantanal.drasaria.base.logger

internal interface ILevel {
    val level: Int
}
