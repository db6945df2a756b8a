/*
 * Empty class with no fields or methods.
 */
package com.garnetia.ui.mode;

public class ChinsePingYing {
}
