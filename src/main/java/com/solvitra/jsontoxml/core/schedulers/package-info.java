/**
 * Declares version 1.0 for the schedulers package in the bundle's OSGi exports.
 */
@Version("1.0")
package com.solvitra.jsontoxml.core.schedulers;

import org.osgi.annotation.versioning.Version;
