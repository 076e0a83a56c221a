/*
 * onComplate delivers an EvaluateEntity and onClose takes no arguments; both must be implemented.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.logic.model.EvaluateEntity

interface OnEvaluateListener {
    fun onComplate(evaluate: EvaluateEntity)
    fun onClose()
}
