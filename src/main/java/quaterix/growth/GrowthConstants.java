/*
 * Declares only an empty final class with no constants or members.
 */
package quaterix.growth;

public final class GrowthConstants
{
}
