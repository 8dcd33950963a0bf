/*
 * Empty class with no fields or methods; its type alone is its content.
 */
package cn.evrilor.qianqianjiayuan.event

class LoginSuccessEvent
