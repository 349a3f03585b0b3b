/*
 * The vote control of a sound row: whether the user has voted on it, and what a tap does. The row
 * passes the current isVoted to onVote.
 */
package listitems

class VoteInfo(
    val onVote: (Boolean) -> Unit,
    val isVoted: Boolean,
)
