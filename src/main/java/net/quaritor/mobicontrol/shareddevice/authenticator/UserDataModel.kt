/*
 * User record assembled through its nested Builder: build hands the builder to the private
 * constructor, whose init block copies the name, password and group into private fields.
 */
package net.quaritor.mobicontrol.shareddevice.authenticator

import java.io.Serializable

class UserDataModel private constructor(var builder: Builder) : Serializable {
    private val userName: String
    private val userPassword: String
    private val userGroup: String

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is UserDataModel) {
            return false
        }
        // Equality compares only userName, so records with different groups or passwords are
        // equal.
        return userName == other.userName
    }

    override fun hashCode(): Int {
        // Same field as equals: a user is identified by name alone.
        return userName.hashCode()
    }

    override fun toString(): String {
        // The password is left out of the text form.
        return "UserDataModel { userName : $userName, userGroup : $userGroup }"
    }



    data class Builder(var userName: String = "",
                  var userPassword: String = "",
                  var userGroup: String = "") {

        /**
         * Each setter returns the same builder so calls chain; fields never set stay empty
         * strings.
         */
        fun userName(userName: String) = this.apply { this.userName = userName }
        fun userPassword(userPassword: String) = this.apply { this.userPassword = userPassword }
        fun userGroup(userGroup: String) = this.apply { this.userGroup = userGroup }

        fun build() = UserDataModel(this)
    }

    init {
        userName = builder.userName
        userPassword = builder.userPassword
        userGroup = builder.userGroup
    }
}
