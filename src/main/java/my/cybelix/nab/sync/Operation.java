/*
 * Kinds of change a data command applies to its item; AddCommand reports NEW and DeleteCommand
 * reports DELETE.
 */
package my.cybelix.nab.sync;

public enum Operation {
    NONE, NEW, UPDATE, DELETE;
}
