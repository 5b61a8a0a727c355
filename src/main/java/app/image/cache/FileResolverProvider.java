/*
 * Hands out one lazily built CachingFileResolver, created under the class lock so concurrent first
 * calls share it.
 */
package app.image.cache;

public final class FileResolverProvider {

	private static FileResolver resolver = null;

	public static synchronized FileResolver getInstance() {
		if (FileResolverProvider.resolver == null) {
			FileResolverProvider.resolver = new CachingFileResolver();
		}
		return FileResolverProvider.resolver;
	}
}
