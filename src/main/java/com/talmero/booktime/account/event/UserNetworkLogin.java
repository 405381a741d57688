/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.talmero.booktime.account.event;

public class UserNetworkLogin {
}
