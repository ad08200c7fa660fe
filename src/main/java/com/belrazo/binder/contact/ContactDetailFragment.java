/*
 * Concrete contact profile fragment that keeps all of the base behaviour unchanged.
 */
package com.belrazo.binder.contact;

public class ContactDetailFragment extends ContactProfileBaseFragment {

}
