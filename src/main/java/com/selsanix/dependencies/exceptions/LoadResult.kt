/*
 * Gathers each module's load outcome; success only when every module succeeded.
 */
package com.selsanix.dependencies.exceptions

import com.selsanix.dependencies.DI

class LoadResult(val results: Map<DI.Module, Result<DI>>) {
    val isSuccess = results.all { it.value.isSuccess }
}
