/*
 * Adds a lateinit destination address to COMM messages; it must be assigned before any read.
 */
package net.quaritor.comm

abstract class CommMsgDestinationBase : CommMsgBase {
    /**
     * Destination address.
     * Format - 'coal=server:coas=domain\user1'.
     */
    lateinit var destination: String

    protected constructor(header: CommMsgHeader) : super(header)

    constructor(type: Int) : super(type)
}
