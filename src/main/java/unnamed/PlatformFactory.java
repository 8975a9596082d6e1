/*
 * Creates a ModernPlatform on SDK 34 or newer and otherwise defers to the base factory. The SDK
 * level is read once through reflection in a static initializer. A level that cannot be read, or
 * is not positive, is stored as null, and isSdkAtLeast then answers true for any level.
 */
package unnamed;

import java.lang.reflect.Field;

public class PlatformFactory extends PlatformFactoryBase {

	@Override
	public Platform createPlatformInstance() {
		Platform result;
		if (isSdkAtLeast(34))
			result = new ModernPlatform();
		else
			result = super.createPlatformInstance();
		return result;
	}

	public static final class SdkVersion {
		public static final Integer sdkInt;
		
		public static final SdkVersion instance = new SdkVersion();

		static {
            Integer value;
            try {
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Field sdkIntField = buildVersion.getField("SDK_INT");
                Object sdkIntObj = sdkIntField.get(null);
                if (sdkIntObj instanceof Integer)
                    value = (Integer) sdkIntObj;
                else
                    value = null;
            }
            catch (Throwable ignore) {
                value = null;
            }
            if ((value == null) || (value <= 0))
                value = null;
            sdkInt = value;
		}
	}

    public final boolean isSdkAtLeast(int sdkInt) {
        // An unknown level counts as new enough, so the modern branch is taken.
        return (SdkVersion.sdkInt == null) || (SdkVersion.sdkInt >= sdkInt);
    }
	
}
