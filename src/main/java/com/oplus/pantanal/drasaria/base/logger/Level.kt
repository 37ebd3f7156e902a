/*
 * Defines six log levels ranked 1 to 6 in declaration order; OALog compares these ranks with its
 * threshold, and NO, with the top rank, turns off every call.
 */
package com.oplus.pantanal.drasaria.base.logger

internal enum class Level : ILevel {
    DEBUG {
        override val level: Int
            get() = 1
    },
    VERBOSE {
        override val level: Int
            get() = 2
    },
    INFO {
        override val level: Int
            get() = 3
    },
    WARN {
        override val level: Int
            get() = 4
    },
    ERROR {
        override val level: Int
            get() = 5
    },
    NO {
        override val level: Int
            get() = 6
    }
}
