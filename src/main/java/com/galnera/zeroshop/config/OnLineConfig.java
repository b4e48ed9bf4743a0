/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.galnera.zeroshop.config;

public class OnLineConfig {

}
