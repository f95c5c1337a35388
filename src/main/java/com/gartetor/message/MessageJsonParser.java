/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.gartetor.message;

public class MessageJsonParser {

}
