/*
 * Carries configuration-management failures from the Git layer and turns a wrapped exception into
 * a readable message. The constructors that take an exception, or a resource key plus an
 * exception, call extractMessage. It uses the first registered extractor whose supported type
 * matches the exception's class. Any other exception falls to the generic extractor, which merges
 * the exception's own message with its cause's. The string-only constructors pass the reason
 * through unchanged.
 */
package com.mathworks.cmlink.implementations.git.exception;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.system.SystemCommandException;

import java.util.Arrays;
import java.util.Collection;

public class GitException extends ConfigurationManagementException {
    /**
     * Checked in list order, so a SystemCommandException or any subclass of it has its message
     * used as is, with no cause merging.
     */
    private static final Collection<MessageExtractor> EXTRACTORS = Arrays.asList(new MessageExtractor[]{new SystemCommandExceptionMessageExtractor()});
    private static final MessageExtractor DEFAULT_EXTRACTOR = new GenericMessageExtractor();
    public GitException(final Exception e) {
        super(extractMessage(e), e);
    }

    private static String extractMessage(final Exception e) {
        for (final MessageExtractor messageExtractor : EXTRACTORS) {
            if (messageExtractor.getSupportedType().isAssignableFrom(e.getClass())) {
                return messageExtractor.extractMessage(e);
            }
        }
        return DEFAULT_EXTRACTOR.extractMessage(e);
    }

    public GitException(final String reason) {
        super(reason);
    }

    /**
     * The extracted message fills the resource string looked up by errorKey, while e stays
     * attached as the cause.
     */
    public GitException(final String errorKey, final Exception e) {
        super(GitResources.getString(errorKey, extractMessage(e)), e);
    }

    public GitException(final Exception e, final String reason) {
        super(reason, e);
    }

    private static class SystemCommandExceptionMessageExtractor implements MessageExtractor {
        @Override
        public Class<? extends Exception> getSupportedType() {
            return SystemCommandException.class;
        }

        @Override
        public String extractMessage(final Exception e) {
            return e.getMessage();
        }
    }

    private static class GenericMessageExtractor implements MessageExtractor {
        @Override
        public Class<? extends Exception> getSupportedType() {
            return Exception.class;
        }

        @Override
        public String extractMessage(final Exception e) {
            final StringBuilder sb = new StringBuilder();
            final String parentMessage = e.getMessage();
            if (parentMessage != null) {
                sb.append(parentMessage);
            }
            final Throwable cause = e.getCause();
            if (cause != null && cause != e) {
                final String causeMessage = cause.getMessage();
                // The cause's message goes on its own line only when the parent message exists and
                // does not already contain it. Parent "push failed" with cause "timeout" gives
                // "push failed\ntimeout", while parent "push failed: timeout" stays unchanged. A
                // null parent message yields an empty string even when the cause has a message.
                if (parentMessage != null && causeMessage != null && !parentMessage.contains(causeMessage)) {
                    sb.append("\n");
                    sb.append(causeMessage);
                }
            }
            return sb.toString();
        }
    }

    private interface MessageExtractor {
        Class<? extends Exception> getSupportedType();

        String extractMessage(final Exception e);
    }
}
