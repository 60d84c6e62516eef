package com.garrovel.drinkanddroidfree;

/**
 * Weight units; User multiplies METRIC weights by 2.2046 to get pounds, and BacPrefs saves the
 * ordinal.
 */
enum Units {STANDARD, METRIC}
