package app.chat

import app.comments.remote.CommentShortResponse

/**
 * One of the latest comments a footprint arrives with, as [ChatMessageListSerializer] reads them.
 */
typealias ChatMessage = CommentShortResponse
