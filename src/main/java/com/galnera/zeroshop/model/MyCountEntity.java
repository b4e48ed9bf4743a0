/*
 * Holds one account entry: a channel string, a long amount and a time string.
 */
package com.galnera.zeroshop.model;

public class MyCountEntity {
    public String channel;
	public long amount;
	public String time;
}
