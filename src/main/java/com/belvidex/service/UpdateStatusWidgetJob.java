/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.belvidex.service;

public class UpdateStatusWidgetJob {}
