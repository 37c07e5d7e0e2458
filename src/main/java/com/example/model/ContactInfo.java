/*
 * A phone number and its name; CallManager's 1007 dials the number.
 */
package com.example.model;

public class ContactInfo
{
	public String number;
	public String name;
}
