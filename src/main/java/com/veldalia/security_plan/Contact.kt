/*
 * Holds an optional name, email and phone number plus an index, and converts them into an
 * AttrContact in which only the non-blank values are set.
 */
package com.veldalia.security_plan

import com.veldalia.gtwinterface.attrs.AttrContact
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString

class Contact(private val name : String? = null, private val email : String? = null, private val number : String? = null, private val index : Int = 0 ){

    fun getEmail() : String? {
        return this.email;
    }

    fun getIndex() : Int {
        return this.index;
    }

    fun getName() : String? {
        return this.name;
    }

    fun getNumber() : String? {
        return this.number;
    }

    fun toAttrContact() : AttrContact {
        val contact = AttrContact();
        // A null or whitespace-only name leaves displayName unset rather than sending an empty
        // value; the email and number checks below follow the same rule.
        if ((this.name != null) && !this.name.isBlank()) {
            contact
                    .displayName(AttrWString(this.name));
        }
        if ((this.email != null) && !this.email.isBlank()) {
            contact
                    .email(AttrWString(this.email));
        }
        if ((this.number != null) && !this.number.isBlank()) {
            contact.phoneNumber(AttrString(this.number));
        }
        return contact;
    }

}
