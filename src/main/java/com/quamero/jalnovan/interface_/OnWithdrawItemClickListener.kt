package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.WithdrawnEntity

interface OnWithdrawItemClickListener {
    /**
     * Passes the position together with the entity, and both are non-null.
     */
    fun onClick(pos: Int, entity: WithdrawnEntity)
}
