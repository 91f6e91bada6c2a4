/*
 * Pairs a Packet with its PacketType and a length that only this class can read.
 */
package app.crypto

import app.packet.Packet

class TypedPacket(val type: PacketType, private val length: Int, val packet: Packet) {
}
