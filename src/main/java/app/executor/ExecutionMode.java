/*
 * Two execution modes passed to ExecutorFactory.create along with a thread factory.
 */
package app.executor;

public enum ExecutionMode {

    LOW_POWER,

    HIGH_SPEED
}
