/*
 * Declares an empty public class with no fields or methods.
 */
package com.norronex.forallah.ebook;

public class publics {}
