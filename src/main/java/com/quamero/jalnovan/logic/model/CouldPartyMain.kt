package com.quamero.jalnovan.logic.model

/**
 * 云党建主页数据实体
 */
data class CouldPartyMain(
    val topicCount: TopicCount,
    val data: List<PartyForumEntity>
)
