// Stand-in for the vendor UI library's spring settings (spring.SpringConfig; not served by any
// registry): bounce and response (settling period in seconds) turned into an androidx SpringForce.
package spring;

import androidx.dynamicanimation.animation.SpringForce;

public class SpringConfig {
    private float bounce = 0f;
    private float response = 0.5f;
    private float finalPosition = 0f;

    public SpringConfig setBounce(float bounce) {
        this.bounce = bounce;
        return this;
    }

    public SpringConfig setResponse(float response) {
        this.response = response;
        return this;
    }

    public SpringConfig setFinalPosition(float finalPosition) {
        this.finalPosition = finalPosition;
        return this;
    }

    SpringForce toSpringForce() {
        // stiffness = (2 pi / response)^2 for unit mass; bounce 0 is critically damped.
        double omega = 2 * Math.PI / Math.max(response, 0.01f);
        float stiffness = (float) (omega * omega);
        float dampingRatio = Math.max(0.01f, 1f - bounce);
        return new SpringForce(finalPosition).setStiffness(stiffness).setDampingRatio(dampingRatio);
    }
}
