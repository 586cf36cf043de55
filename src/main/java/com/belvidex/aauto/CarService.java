/*
 * Empty class in this package, declaring no fields or methods.
 */
package com.belvidex.aauto;

public class CarService {
}
