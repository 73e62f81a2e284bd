/*
 * Kotlin DSL marker that blocks implicit access to outer marked receivers inside nested builder
 * lambdas.
 */
package com.selsanix.dependencies

@DslMarker
annotation class FeatureDSLMarker
