/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package org.lorralix.net;

public interface ITypeDef {

}
