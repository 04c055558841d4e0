/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

public class GroupDoesNotExistException extends Exception {
  private static final long serialVersionUID = 1L;
}
