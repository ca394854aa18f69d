package com.cyridor.common.data.user;

/**
 * A user's contact details as the shared mapper reads them from the user's data
 * ("contact_info"); fields the app does not know are skipped.
 */
public class ContactInfo {
}
