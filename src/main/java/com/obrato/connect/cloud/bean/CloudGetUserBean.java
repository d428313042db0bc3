/*
 * Declares an empty class with no fields or methods.
 */
package com.obrato.connect.cloud.bean;

public class CloudGetUserBean
{
}
