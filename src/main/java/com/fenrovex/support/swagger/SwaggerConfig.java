/*
 * Declares SwaggerConfig as an empty class with no fields, methods or annotations.
 */
package com.fenrovex.support.swagger;

public class SwaggerConfig {
}
