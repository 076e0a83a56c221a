/*
 * Returns GlobalScope, so coroutines launched in it are not cancelled with any lifecycle.
 */
package com.quamero.jalnovan.logic

import kotlinx.coroutines.GlobalScope

fun RepositoryExternalScope() = GlobalScope
