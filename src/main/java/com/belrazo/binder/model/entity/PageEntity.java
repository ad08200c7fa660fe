package com.belrazo.binder.model.entity;

/**
 * A page as the page view opens it: a BinderPage.
 */
public class PageEntity extends BinderPage {
}
