/*
 * Defines plain constants with no fields, and the jobs that set and test them give them their
 * meaning.
 */
package com.mivorio.dev137436.app254372;

/**
 * State of a PlaylistSerializer or PlaylistBuilder job. Setting CANCELLED from another thread
 * stops the job at its next check.
 */
enum SerializerState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
