/*
 * Stores a target and a flag so that a plain no-argument click handler can later call the target,
 * either passing the flag or gated by it.
 */
package com.calrivik.games.solitaire

// classId selects which of the merged lambda bodies runs.
class FlagClick(private val classId: Byte, private val target: Any, private val flag: Boolean) : () -> Unit {
    /**
     * This constructor always selects body 0, so the action receives the stored flag.
     */
    constructor(action: (Boolean) -> Unit, flag: Boolean) : this(0, action, flag)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // A classId other than 0 or 1 makes invoke do nothing.
        when (classId.toInt()) {
            0 -> (target as (Boolean) -> Unit).invoke(flag)
            // Body 1 calls the target only when flag is true; false does nothing.
            1 -> if (flag) (target as () -> Unit).invoke()
        }
    }
}
