package service;

/** The Portal endpoints of the KuGou service stand-in (see {@link KuGouService}). */
final class Portal {
    private Portal() {
    }

    /** The answer to a request for one of these endpoints, or null when it is not one of them. */
    static KuGouService.Reply answer(KuGouService.Request request) {
        return null;
    }
}
