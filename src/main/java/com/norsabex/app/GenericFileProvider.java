/*
 * FileProvider subclass with no code of its own.
 */
package com.norsabex.app;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
