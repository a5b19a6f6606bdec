/*
 * Subclasses androidx FileProvider with no changes, which gives the app its own provider class to
 * declare.
 */
package com.pelvebex.template.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
