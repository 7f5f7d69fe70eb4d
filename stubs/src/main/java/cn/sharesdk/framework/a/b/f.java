package cn.sharesdk.framework.a.b;

/** Stand-in for the share framework's type of a filtered share content (the maker's code, not served). */
public class f {
    public static class a {
    }
}
