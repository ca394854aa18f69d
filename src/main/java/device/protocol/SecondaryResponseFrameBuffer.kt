/*
 * Frame buffer that builds a Response2 from its bytes, the same way ResponseFrameBuffer does.
 */
package device.protocol

class SecondaryResponseFrameBuffer : FrameBuffer<Response2>() {
    fun build(): Response2 {
        return Response2.create(buffer)
    }
}
