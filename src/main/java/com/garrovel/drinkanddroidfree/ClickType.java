package com.garrovel.drinkanddroidfree;

/**
 * Lists four click actions: configuring, removing a user, adding and removing a drink.
 */
enum ClickType {CONFIGURE, REMOVE_USER, ADD_DRINK, REMOVE_DRINK}
