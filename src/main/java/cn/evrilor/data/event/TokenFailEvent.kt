/*
 * A class with no members, so an instance carries only its type.
 */
package cn.evrilor.data.event

class TokenFailEvent
