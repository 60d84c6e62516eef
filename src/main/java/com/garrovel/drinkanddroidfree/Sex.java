package com.garrovel.drinkanddroidfree;

/**
 * The two sexes; User picks a factor of 7.5 or 9.0 from it, and BacPrefs saves its ordinal.
 */
enum Sex {MALE, FEMALE}
